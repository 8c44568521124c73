package com.q1.sdk.apm.matrix.helper;

/**
 * Matrix（trace-canary）相关常量。
 */
public class MatrixHelper {
    /** Matrix 写 ANR trace 的目录，位于外部私有 Documents 下。 */
    public static final String MATRIX_TRACE_DIR = "matrix_trace";
}
