/*
 * Plain holder for two integers, an action id and a status, each with a getter and setter and no
 * checks.
 */
package com.peldabex.timerecorder.po;

public class FilePackageInfo {

    private int ActionID;
    private int Status;

    public int getActionID() {
        return ActionID;
    }

    public void setActionID(int actionID) {
        ActionID = actionID;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
