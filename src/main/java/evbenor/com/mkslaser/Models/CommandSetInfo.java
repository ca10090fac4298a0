/*
 * Holds string values for one engraver command: an option naming the action, plus the speed,
 * distance, power, current power, current speed and print file name it may need. Every field
 * starts null and is only stored and returned, with no checks or conversion. A reader must
 * therefore expect null for any value that was not set, and must parse numbers from text itself.
 */
package evbenor.com.mkslaser.Models;

/**
 * One command for engraveUtils: the option and the values it needs.
 */
public class CommandSetInfo {
    private String option;
    private String speed;
    private String distance;
    private String power;
    private String currentPower;
    private String currentSpeed;
    private String printFileName;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getCurrentPower() {
        return currentPower;
    }

    public void setCurrentPower(String currentPower) {
        this.currentPower = currentPower;
    }

    public String getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(String currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public String getPrintFileName() {
        return printFileName;
    }

    public void setPrintFileName(String printFileName) {
        this.printFileName = printFileName;
    }
}
