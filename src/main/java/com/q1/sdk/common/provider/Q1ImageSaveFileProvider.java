/*
 * Inherits all FileProvider behaviour unchanged and adds no members or overrides.
 */
package com.q1.sdk.common.provider;

import androidx.core.content.FileProvider;

public class Q1ImageSaveFileProvider extends FileProvider {

}
