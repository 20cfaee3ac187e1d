/*
 * Five download states as plain enum constants; their declaration order sets each constant's
 * ordinal.
 */
package org.dalneto.android.models;

public enum DownloadStatus {

    REMOTE_ONLY, PENDING, IN_PROGRESS, LOCAL, FAILED;

}
