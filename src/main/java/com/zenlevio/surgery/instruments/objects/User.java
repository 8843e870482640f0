/*
 * Holds a user's profile strings, a hash and a premium int, and builds a display name from the
 * first and last name with a cap on its length.
 */
package com.zenlevio.surgery.instruments.objects;

public class User {

    private String firstname,lastname,gender,country,profession,email,mobile,hash;
    /**
     * The eight-argument constructor does not set this, so it stays 0 until SetPremium is called.
     */
    private int premium;

    public String GetFirstName() {
        return this.firstname;
    }
    public String GetLastName() {
        return this.lastname;
    }

    public String GetGender() {
        return this.gender;
    }
    public String GetCountry() {
        return this.country;
    }

    public String GetProfession() {
        return this.profession;
    }
    public String GetEmail() {
        return this.email;
    }

    public String GetMobile() {
        return this.mobile;
    }
    public String GetHash() {
        return this.hash;
    }

    public int GetPremium() {
        return this.premium;
    }


    public void SetFirstName(String v) {
         this.firstname = v;
    }

    public void SetLastName(String v) {
        this.lastname = v;
    }

    public void SetGender(String v) {
        this.gender = v;
    }

    public void SetCountry(String v) {
        this.country = v;
    }

    public void SetProfession(String v) {
        this.profession = v;
    }

    public void SetEmail(String v) {
        this.email = v;
    }

    public void SetMobile(String v) {
        this.mobile = v;
    }

    public void SetHASH(String v) {
        this.hash = v;
    }

    public void SetPremium(int v) {
        this.premium = v;
    }


    public User(){
    }

    public User(String firstname,String lastname,String gender,String country,String profession,String email,String mobile,String hash){
        this.hash = hash;
        this.firstname = firstname;
        this.lastname = lastname;
        this.gender = gender;
        this.country = country;
        this.profession = profession;
        this.email = email;
        this.mobile = mobile;
    }
    /**
     * Joins the first and last name with a single space; a null part shows up as the text "null"
     * through string concatenation.
     */
    public String GetName(){
        String text =this.GetFirstName() + " " + this.GetLastName();
        // A joined name is cut only when it is longer than 26 characters, and then to its first
        // 25: a 27-character name comes back as 25 characters, while a 26-character name is
        // returned whole.
        if(text.length() > 26) {
            text = (this.GetFirstName() + " " + this.GetLastName()).substring(0,25);
        }
        return text;
    }
}
