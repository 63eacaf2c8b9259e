/*
 * Builds the fixed built-in modules that every user has. Each has a name, a label and an order
 * value: score 1002, exam 1003, and subject and show_my_subject both 1005.
 */
package com.zenlebex.youjia.model;

import com.google.common.collect.Lists;

import java.util.List;

public class Modules {

	private static Module createBasicModule(String name, String label, int order) {
		return new Module(name, label, order);
	}

	private static Module createExamModule() {
		return createBasicModule("exam",
				"\u8003\u8bd5", 1003);
	}

	private static Module createScoreModule() {
		return createBasicModule("score",
				"\u6210\u7ee9",
				1002);
	}

	private static Module createSubjectModule() {
		return createBasicModule("subject",
				"\u8bfe\u8868",
				1005);
	}

	/**
	 * 每人都固定有的功能模块
	 */
	public static List<Module> getBasicNativeModules() {
		// Each call returns a new mutable list in insertion order: subject, exam, score,
		// show_my_subject. The list is not sorted here.
		List<Module> modules = Lists.newArrayList();
		modules.add(Modules.createSubjectModule());
		modules.add(Modules.createExamModule());
		modules.add(Modules.createScoreModule());
		modules.add(Modules.createShowMySubjectModule());
		return modules;
	}

	/**
	 * Uses the same order 1005 as the timetable module.
	 */
	public static Module createShowMySubjectModule() {
		return createBasicModule("show_my_subject",
				"\u6652\u8bfe\u8868",
				1005);
	}
}
