/*
 * Subclasses the support FileProvider unchanged, giving it its own class name.
 */
package com.mivorio.dev129559.app192205;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
