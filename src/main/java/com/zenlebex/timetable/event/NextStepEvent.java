/*
 * Empty event class with no fields; only its type carries meaning.
 */
package com.zenlebex.timetable.event;

public class NextStepEvent {

}
