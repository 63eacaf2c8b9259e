/*
 * Holds a message's title, content, type and URL, with a type constant for web links.
 */
package com.zenlebex.youjia.model;

public class CommonMessage {
		public String title, content, type, url;
		
		private static final String MessageType_Prefix = "";
		/**
		 * 链接
		 */
		public final static String MessageType_Web = MessageType_Prefix
				+ "web";

}
