package com.brilavel.smartknorns.push.api.model;

/**
 * Answer of the push registration; its callers only wait for it, so it holds no fields.
 */
public class ResponsePush {
}
