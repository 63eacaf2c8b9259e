/*
 * Empty package-private class with no fields, methods or constructor code.
 */
package com.zenlebex.timetable.ui.score;

class ScoreShareActivity$1
{
}
