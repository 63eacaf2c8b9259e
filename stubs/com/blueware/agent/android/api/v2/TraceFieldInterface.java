// Stand-in for the APM agent's marker interface on traced classes.
package com.blueware.agent.android.api.v2;

public interface TraceFieldInterface {
}
