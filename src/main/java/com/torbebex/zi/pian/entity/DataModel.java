package com.torbebex.zi.pian.entity;

/**
 * A home_cell row: picture, name, occupation, phone, e-mail and address.
 */
public class DataModel {
    public String img;
    public String name;
    public String zhiye;
    public String dianhua;
    public String youjian;
    public String difang;
}
