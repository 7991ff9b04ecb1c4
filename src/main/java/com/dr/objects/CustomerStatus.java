/*
 * Serializable holder for seven lists: four of strings under the lr and od prefixes for likes and
 * shares, one for od program shares, and two of NotifyObj under the same two prefixes. StartUpObj
 * carries one instance inside its startup data. Each getter returns the stored list reference and
 * each setter stores the given reference without copying, so a change made through one holder is
 * visible through the other. Every list is null until its setter is called.
 */
package com.dr.objects;

import java.io.Serializable;
import java.util.ArrayList;

 public class CustomerStatus implements Serializable{

	private ArrayList<String> lrLikes;
	private ArrayList<String> odLikes;
	private ArrayList<String> lrShare;
	private ArrayList<String> odShare;

	private ArrayList<String> odProgramShare;

	private ArrayList<NotifyObj> lrNotify;
	private ArrayList<NotifyObj> odNotify;

	 public ArrayList<String> getLrLikes() {
		 return lrLikes;
	 }

	 public void setLrLikes(ArrayList<String> lrLikes) {
		 this.lrLikes = lrLikes;
	 }

	 public ArrayList<String> getOdLikes() {
		 return odLikes;
	 }

	 public void setOdLikes(ArrayList<String> odLikes) {
		 this.odLikes = odLikes;
	 }

	 public ArrayList<String> getLrShare() {
		 return lrShare;
	 }

	 public void setLrShare(ArrayList<String> lrShare) {
		 this.lrShare = lrShare;
	 }

	 public ArrayList<String> getOdShare() {
		 return odShare;
	 }

	 public void setOdShare(ArrayList<String> odShare) {
		 this.odShare = odShare;
	 }

	 public ArrayList<String> getOdProgramShare() {
		 return odProgramShare;
	 }

	 public void setOdProgramShare(ArrayList<String> odProgramShare) {
		 this.odProgramShare = odProgramShare;
	 }

	 public ArrayList<NotifyObj> getLrNotify() {
		 return lrNotify;
	 }

	 public void setLrNotify(ArrayList<NotifyObj> lrNotify) {
		 this.lrNotify = lrNotify;
	 }

	 public ArrayList<NotifyObj> getOdNotify() {
		 return odNotify;
	 }

	 public void setOdNotify(ArrayList<NotifyObj> odNotify) {
		 this.odNotify = odNotify;
	 }
 }
