// Stand-in for RenRen SDK's photo upload parameters.
package com.renn.rennsdk.param;

import java.io.File;

public class UploadPhotoParam {
    private File file;
    private String description;

    public void setFile(File file) { this.file = file; }
    public File getFile() { return file; }
    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }
}
