/*
 * Holds a response whose Data is typed only as Object, so callers must cast it.
 */
package com.peldabex.timerecorder.po;

public class ResponseGroupV2 extends ResponseJSON {

    private Object Data;// TODO 类型

    public Object getData() {
        return Data;
    }

    public void setData(Object data) {
        Data = data;
    }

}
