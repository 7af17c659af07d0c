/*
 * Mutable record for one employee. Its two argument constructors fill different fields: one sets
 * check-in time, check-out time and an upload flag, and the other sets name, mobile, image and
 * designation. Fields not set by a constructor stay null, or 0 for ints. Most fields are public
 * and also have setters, so both routes change the same state. _id and _employeemongoid start
 * equal in both constructors, but only _employeemongoid can be changed afterwards.
 */
package com.sysafen.model;

public class employee {
    /**
     * These default to null. The last three are also read and written through the emp_ accessors
     * below.
     */
    public String _id, _name, _mobile, _image, _designation, _checkinTime, _checkoutTime, _employeemongoid , emp_email,emp_gcm_id,emp_unique_code;
    /**
     * Set only by the four-argument constructor, otherwise 0. It has no setter and is read through
     * getIsUpload.
     */
    private int _isUpload;
    /**
     * Stays 0 until setEmp_status is called; updateOffice sets 1 for every employee it receives
     * from the server.
     */
    private int emp_status;

    public String getEmp_unique_code() {
        return emp_unique_code;
    }

    public void setEmp_unique_code(String emp_unique_code) {
        this.emp_unique_code = emp_unique_code;
    }

    public int getEmp_status() {
        return emp_status;
    }

    public void setEmp_status(int emp_status) {
        this.emp_status = emp_status;
    }

    public String getEmp_gcm_id() {
        return emp_gcm_id;
    }

    public void setEmp_gcm_id(String emp_gcm_id) {
        this.emp_gcm_id = emp_gcm_id;
    }

    public String getEmp_email() {
        return emp_email;
    }

    public void setEmp_email(String emp_email) {
        this.emp_email = emp_email;
    }

    /**
     * Empty constructor*/
    public employee(){

    }
    /**
     * constructor*/
    public employee(String mongoid, String checkinTime, String checkoutTime, int isUpload){
        // Both id fields get the same value here.
        this._id = mongoid;
        this._employeemongoid = mongoid;
        this._checkinTime = checkinTime;
        this._checkoutTime = checkoutTime;
        this._isUpload = isUpload;
    }

    public employee(String mongoid, String name, String mobile, String image, String desingation){
        this._id = mongoid;
        this._employeemongoid = mongoid;
        this._name = name;
        this._mobile = mobile;
        this._image = image;
        this._designation = desingation;
    }


    /**
     * set employee mongo id*/
    public void setMongoid(String id){
        // Changes only _employeemongoid, so _id keeps its earlier value and the two can diverge.
        this._employeemongoid = id;
    }

    /**
     * get employee mongo id*/
    public String getEmployeeMongoid(){
        return this._employeemongoid;
    }
    /**
     * get checkin time*/

    public String getCheckinTime(){
        return this._checkinTime;
    }
    /**
     * get checkout time*/

    public String getCheckoutTime(){
        return this._checkoutTime;
    }
    /**
     * check if entry uploaded or not*/
    public int getIsUpload(){
        return this._isUpload;
    }


    public void setEmployeeName(String name){
        this._name = name;
    }
    public String getEmployeeName(){
        return this._name;
    }


    public void setEmployeeMobile(String mobile){
        this._mobile = mobile;
    }
    public String getEmployeeMobile(){
        return this._mobile;
    }

    public void setEmployeeDesignation(String desig){
        this._designation = desig;
    }
    public String getEmployeeImage(){
        return this._image;
    }

    public void setEmployeeImage(String image){
        this._image = image;
    }
    public String getEmployeeDesignation(){
        return this._designation;
    }
}
