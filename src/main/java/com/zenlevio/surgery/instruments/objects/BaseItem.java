/*
 * Holds one item's name, image, key, count, image resource id and type as plain mutable fields,
 * each read and written through its own get/set pair.
 */
package com.zenlevio.surgery.instruments.objects;

public class BaseItem {
    private String name,image,key;
    private int itemcount,imageResourceId;
    private String itemType;

    public String GetItemType() {
        return this.itemType;
    }
    public void SetItemType(String v) {
        this.itemType = v;
    }


    public String GetKey() {
        return this.key;
    }
    public void SetKey(String v) {
        this.key = v;
    }

    public String GetName() {
        return this.name;
    }
    public void SetName(String v) {
        this.name = v;
    }

    public String GetImage() {
        return this.image;
    }
    public void SetImage(String v) {
        this.image = v;
    }

    public int GetItemCount() {
        return this.itemcount;
    }
    public void SetItemCount(int v) {
        this.itemcount = v;
    }

    public int GetImageResourceId() {
        return this.imageResourceId;
    }
    public void SetImageResourceId(int v) {
        this.imageResourceId = v;
    }

    /**
     * The no-argument form marks the item type as "Ad"; every other field starts as null or 0.
     */
    public BaseItem(){
       this.itemType = "Ad";
    }
    /**
     * Sets only the name, so itemType stays null here, unlike in the no-argument constructor.
     */
    public BaseItem(String name){
        this.name = name;
    }

}
