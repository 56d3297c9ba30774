/*
 * Lifecycle states of a task: default, started, failed with an error, or finished.
 */
package com.jalrevel.tourpal.enums;

public enum TaskStatus {
    DEFAULT,
    STARTED,
    ERROR,
    FINISHED
}
