/*
 * Holds one visitor's name, mobile, image, id, purpose and type as public strings, each starting
 * empty rather than null.
 */
package com.valdatro;

public class VisitorBean {
  public String visitor_name;
  public String visitor_mobile;
  public String visitor_image;
  public String visitor_id;
  public String visitor_purpose;
  public String visitor_type;

  public VisitorBean() {
    this.visitor_name = "";
    this.visitor_mobile = "";
    this.visitor_image = "";
    this.visitor_id = "";
    this.visitor_purpose = "";
    this.visitor_type = "";
  }
}
