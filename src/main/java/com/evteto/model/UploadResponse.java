/*
 * Empty type with no fields or methods, so it carries no data.
 */
package com.evteto.model;

public class UploadResponse {
}
