package com.zenlevio.surgery.instruments.objects;

/**
 * One entry of a registration picker: the shown name and its flag drawable id (0 for none).
 */
public class Country {
    private String name;
    private int flag;

    public String GetName() {
        return this.name;
    }
    public void SetName(String v) {
        this.name = v;
    }

    public int GetFlag() {
        return this.flag;
    }
    public void SetFlag(int v) {
        this.flag = v;
    }

}
