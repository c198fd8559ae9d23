/*
 * Plain data for one material of a playlist, filled and read through setters and getters that do
 * no checking. BasePlayer keeps a list of these with an index into it. Numbers left unset stay 0,
 * and strings left unset stay null apart from color and backGround.
 */
package com.syrelix.base.entity;

/**
 * 素材：节目列表中一行的参数（文件、位置、大小、播放时间、文字样式等）
 * 颜色和背景缺省为空串，url 缺省为 null
 */
public class MaterialModel {

	private String name;
	private String f;
	private int w;
	private int h;
	private int x;
	private int y;
	/**
	 * Held as a double so fractional values are kept; this class fixes no unit.
	 */
	private double playTime;
	private int alpha;
	private int direction;
	private int speed;
	private int loop;
	private String font;
	/**
	 * A setter given null stores null, so the empty default lasts only until then.
	 */
	private String color = "";
	private String backGround = "";
	private String url;
	private int fontSize;
	private int leftSpace;
	private int rowSpace;
	private String playerId;
	private String id;
	private String flashHtmlPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public double getPlayTime() {
		return playTime;
	}

	public void setPlayTime(double playTime) {
		this.playTime = playTime;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getLoop() {
		return loop;
	}

	public void setLoop(int loop) {
		this.loop = loop;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getBackGround() {
		return backGround;
	}

	public void setBackGround(String backGround) {
		this.backGround = backGround;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setLeftSpace(int leftSpace) {
		this.leftSpace = leftSpace;
	}

	public void setRowSpace(int rowSpace) {
		this.rowSpace = rowSpace;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlashHtmlPath() {
		return flashHtmlPath;
	}

	public void setFlashHtmlPath(String flashHtmlPath) {
		this.flashHtmlPath = flashHtmlPath;
	}
}
