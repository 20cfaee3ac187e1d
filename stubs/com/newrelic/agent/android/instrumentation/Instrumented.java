/*
 * Stand-in for New Relic's agent annotation (com.newrelic.agent.android.instrumentation.Instrumented),
 * which no registry here serves. It marks classes whose calls the agent weaves; here it does nothing.
 */
package com.newrelic.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Instrumented {
}
