package evbenor.com.mkslaser.Models;

/**
 * A file with its size, folder and whether it is a folder itself.
 */
public class FileInfo {
    private String fileName;
    private String size;
    private String path;
    private boolean isDir;

    /**
     * Values are kept as passed; size is text, not a number.
     */
    public FileInfo(String fileName, String size, String path, boolean isDir) {
        this.fileName = fileName;
        this.size = size;
        this.path = path;
        this.isDir = isDir;
    }

    public String getFileName() {
        return fileName;
    }
}
