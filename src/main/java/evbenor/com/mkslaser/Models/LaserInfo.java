/*
 * Holds the engraver's state as plain strings: x and y position, power, status, speed and power
 * while printing, print name and progress. The getters and setters only store and return values,
 * with no parsing or checks, so numbers stay text and must be converted by whoever reads them.
 * Every field starts null.
 */
package evbenor.com.mkslaser.Models;

/**
 * The engraver's last reported state; a field the report lacked is null.
 */
public class LaserInfo {
    /**
     * Kept as text exactly as set. No unit or format is enforced here.
     */
    private String xPos;
    private String yPos;
    private String power;
    private String status;
    private String printingSpeed;
    private String printingPower;
    private String printName;
    private String progress;

    public String getxPos() {
        return xPos;
    }

    public void setxPos(String xPos) {
        this.xPos = xPos;
    }

    public String getyPos() {
        return yPos;
    }

    public void setyPos(String yPos) {
        this.yPos = yPos;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPrintingSpeed() {
        return printingSpeed;
    }

    public void setPrintingSpeed(String printingSpeed) {
        this.printingSpeed = printingSpeed;
    }

    public String getPrintingPower() {
        return printingPower;
    }

    public void setPrintingPower(String printingPower) {
        this.printingPower = printingPower;
    }

    public String getPrintName() {
        return printName;
    }

    public void setPrintName(String printName) {
        this.printName = printName;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}
