/*
 * Empty JSON body for requests that need no fields; subclasses add their own fields.
 */
package com.dorvonix.mys.network.request;

public class BaseRequest {
}
