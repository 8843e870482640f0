/*
 * Carries one instrument's descriptive text, speciality and category labels and keys, image names,
 * drawable resource ids and three flags, all filled in field by field through setters. The flags
 * are stored as ints but read back as booleans, so callers set them with numbers and test them as
 * true or false.
 */
package com.zenlevio.surgery.instruments.objects;

public class Instrument {

    /**
     * Starts at -1, so GetId returns -1 for any instance whose id was never set.
     */
    private int id = -1;
    /**
     * This key is an int, while the speciality and category keys are kept as Strings in spec_key
     * and cat_key.
     */
    private int key;
    private String speciality,category,spec_key,cat_key;
    private String name,othernames,usage,characteristics,image,category_sin;
    /**
     * free, offered and promotion hold raw ints that their getters compare with 1; the four
     * resource id fields default to 0 when never set.
     */
    private int free,offered,promotion,imageResourceIdA,imageResourceIdB,iconSpecialityResourceId,iconCategoryResourceId;
    private String iconCategory,iconSpeciality;


    public String GetCategory_sin() {
        return this.category_sin;
    }
    public void SetCategory_sin(String v) {
        this.category_sin = v;
    }


    public void SetId(int id){this.id = id;}
    public int GetId(){return this.id;}

    public void SetKey(int key) {
        this.key = key;
    }
    public int GetKey() {
        return this.key;
    }

    public void SetSpecKey(String key) {
        this.spec_key = key;
    }
    public String GetSpecKey() {
        return this.spec_key;
    }

    public String GetCatkey() {
        return this.cat_key;
    }
    public void SetCatkey(String v) {
        this.cat_key = v;
    }

    public void SetSpeciality(String speciality) {
        this.speciality = speciality;
    }
    public String GetSpeciality() {
        return this.speciality;
    }

    public void SetCategory(String category) {
        this.category = category;
    }
    public String GetCategory() {
        return this.category;
    }

    public void SetName(String name) {
        this.name = name;
    }
    public String GetName() {
        return this.name;
    }

    public void SetOthernames(String othernames) {
        this.othernames = othernames;
    }
    public String GetOthernames() {
        return this.othernames;
    }

    public void SetUsage(String usage) {
        this.usage = usage;
    }
    public String GetUsage() {
        return this.usage;
    }

    public void SetCharacteristics(String characteristics) {
        this.characteristics = characteristics;
    }
    public String GetCharacteristics() {
        return this.characteristics;
    }

    public void SetImage(String image) {
        this.image = image;
    }
    public String GetImage() {
        return this.image;
    }

    public void SetFree(int free) {
        this.free = free;
    }
    /**
     * Returns true only for exactly 1; a stored 0, 2 or -1 all read as false, so any value other
     * than 1 turns the flag off.
     */
    public boolean GetFree() {
        if(this.free==1){
            return true;
        }
        return false;
    }

    /**
     * Same rule as GetFree: offered reads true only when the stored value is 1.
     */
    public boolean GetOffered() {
        if(this.offered==1){
            return true;
        }
        return false;
    }
    public void SetOffered(int offered) {
        this.offered = offered;
    }

    /**
     * Same rule again: promotion reads true only when the stored value is 1.
     */
    public boolean GetPromotion() {
        if(this.promotion==1){
            return true;
        }
        return false;
    }
    public void SetPromotion(int promotion) {
        this.promotion = promotion;
    }


    /**
     * The A and B image resource ids are stored independently of each other and of the image name
     * string.
     */
    public void SetImageResourceIdA(int imageResourceId){this.imageResourceIdA = imageResourceId;}
    public int GetImageResourceIdA(){return this.imageResourceIdA;}

    public void SetImageResourceIdB(int imageResourceId){this.imageResourceIdB = imageResourceId;}
    public int GetImageResourceIdB(){return this.imageResourceIdB;}

    public void SetIconCategoryResourceId(int imageResourceId){this.iconCategoryResourceId = imageResourceId;}
    public int GetIconCategoryResourceId(){return this.iconCategoryResourceId;}

    public void SetIconSpecialityResourceId(int imageResourceId){this.iconSpecialityResourceId = imageResourceId;}
    public int GetIconSpecialityResourceId(){return this.iconSpecialityResourceId;}

    /**
     * Icon names kept as Strings sit beside the matching icon resource ids above; the two forms
     * are set separately and are not kept in step here.
     */
    public void SetIconCategory(String iconCategory){this.iconCategory = iconCategory;}
    public String GetIconCategory(){return this.iconCategory;}

    public void SetIconSpeciality(String iconSpeciality){this.iconSpeciality = iconSpeciality;}
    public String GetIconSpeciality(){return this.iconSpeciality;}

}
