/*
 * Checks strings for path markers: an "/empty" marker, a "/DRAWABLE" marker, or any path
 * separator.
 */
package app.calendar.view2;

import java.io.File;

public class ResourcePaths {

    /**
     * Any path containing "/empty" is invalid. Other paths with a separator must exist on disk. A
     * string without "/" counts as valid without any check. Unlike the two methods below, a null
     * path is not guarded.
     */
    public static boolean isValidPath(String path){

        boolean status = true;
        if (path.contains("/empty")) {
            status = false;
        } else if (path.contains("/")) {
            File file = new File(path);
            if (!file.exists()) {
                status = false;
            }
        }
        return status;
    }

    public static boolean isDrawableResource(String iconPath){
        if (iconPath == null){
            return false;//todo add logging
        }
        return iconPath.contains("/DRAWABLE");
    }

    public static boolean hasPathSeparator(String s) {
        if(s==null){
            return false;//todo add logging
        }
        return s.contains("/");
    }
}
