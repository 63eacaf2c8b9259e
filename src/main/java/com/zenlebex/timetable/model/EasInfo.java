/*
 * Public-field holder for one EAS service entry: id, name and has_verify_code flag.
 */
package com.zenlebex.timetable.model;

/**
 * EAS系统的服务信息
 * 包含了学校名和学校代号
 */
public class EasInfo {

	public String id;
	public String name;
	public boolean has_verify_code;


}
