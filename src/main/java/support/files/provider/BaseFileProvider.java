package support.files.provider;

import androidx.core.content.FileProvider;

/**
 * FileProvider base of the app's providers; the paths come from the manifest meta-data.
 */
public class BaseFileProvider extends FileProvider {

}
