package evbenor.com.mkslaser.Models;

/**
 * A file on the engraver's SD card: its name without the leading "/" and its size as listed.
 */
public class PrinterFiles {
    private String fileName;
    private String fileSize;

    /**
     * Both are kept as given; decodeFileListForESP strips the "/" and trims the size.
     */
    public PrinterFiles(String fileName, String fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }
}
