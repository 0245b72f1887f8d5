/*
 * Plain holder for a file update record: a string file id, paging figures, a message, and the same
 * action id and status pair that FilePackageInfo carries. Setters store values as given with no
 * validation.
 */
package com.peldabex.timerecorder.po;

public class FileUpdateInfo {

    private String FileID;
    private int PageIndex;
    private int PageSize;
    /**
     * Nothing here keeps Pages consistent with PageIndex and PageSize; callers must supply all
     * three.
     */
    private int Pages;
    private String Message;
    private int ActionID;
    private int Status;

    public String getFileID() {
        return FileID;
    }

    public void setFileID(String fileID) {
        FileID = fileID;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getPages() {
        return Pages;
    }

    public void setPages(int pages) {
        Pages = pages;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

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
