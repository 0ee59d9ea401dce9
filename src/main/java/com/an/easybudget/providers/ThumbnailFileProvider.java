package com.an.easybudget.providers;

import androidx.core.content.FileProvider;

/**
 * Adds no behaviour of its own; everything comes from FileProvider.
 */
public class ThumbnailFileProvider extends FileProvider {

}
