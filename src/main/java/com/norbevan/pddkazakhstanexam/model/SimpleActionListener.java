/*
 * A callback with no arguments and no result.
 */
package com.norbevan.pddkazakhstanexam.model;

public interface SimpleActionListener {
    void onAction();
}
