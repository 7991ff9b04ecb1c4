/*
 * Serializable reply holder with a customer id and name, an int request status and a reminder id.
 * An unset status reads as 0, and its codes are not defined in this class.
 */
package com.dr.objects;

import java.io.Serializable;

public class ResponseObj implements Serializable {

   private String customerId;
   private String customerName;
   private int reqStatus;
   private String reminderId;

   public String getCustomerId() {
	return customerId;
   }

   public void setCustomerId(String customerId) {
	this.customerId = customerId;
   }

   public int getReqStatus() {
	return reqStatus;
   }

   public void setReqStatus(int reqStatus) {
	this.reqStatus = reqStatus;
   }

   public String getReminderId() {
	return reminderId;
   }

   public void setReminderId(String reminderId) {
	this.reminderId = reminderId;
   }

   public String getCustomerName() {
	return customerName;
   }

   public void setCustomerName(String customerName) {
	this.customerName = customerName;
   }
}
