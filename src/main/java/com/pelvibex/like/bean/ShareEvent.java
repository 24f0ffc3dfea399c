/*
 * Keeps one process-wide instance holding eight int values, all starting at 0, plus a public
 * Share_Flag. Values set by one screen stay visible to any later caller until they are set again.
 */
package com.pelvibex.like.bean;

public class ShareEvent {
	private int WX_OnResp = 0;
	private int WB_OnResp = 0;
	private int QQ_OnResp = 0;
	private int QZONE_OnResp = 0;
	private int WX = 0;
	private int WB = 0;
	private int QQ = 0;
	private int QZONE = 0;
	private static ShareEvent event;
	public boolean Share_Flag = false;
	private ShareEvent(){

	}
	/**
	 * Creates the instance on the first call, and every later call returns that same object.
	 */
	public static ShareEvent getInstance(){
		if(event == null){
			event = new ShareEvent();
		}
		return event;
	}
	public void setWX(int WX_Index) {
		this.WX = WX_Index;
	}
	public void setWB(int WB_Index) {
		this.WB = WB_Index;
	}
	public void setQQ(int QQ_Index) {
		this.QQ = QQ_Index;
	}
	public void setQZONE(int QZONE_Index) {
		this.QZONE = QZONE_Index;
	}
	public int getWX() {
		return WX;
	}
	public int getQQ() {
		return QQ;
	}
	public int getQZONE() {
		return QZONE;
	}
	public int getWB() {
		return WB;
	}
	public void setWX_OnResp(int flag) {
		this.WX_OnResp = flag;
	}
	public void setQQ_OnResp(int flag) {
		this.QQ_OnResp = flag;
	}
	public void setQZONE_OnResp(int flag) {
		this.QZONE_OnResp = flag;
	}
	public void setWB_OnResp(int flag) {
		this.WB_OnResp = flag;
	}
	public int getWX_OnResp() {
		return WX_OnResp;
	}
	public int getWB_OnResp() {
		return WB_OnResp;
	}
	public int getQQ_OnResp() {
		return QQ_OnResp;
	}
	public int getQZONE_OnResp() {
		return QZONE_OnResp;
	}
}
