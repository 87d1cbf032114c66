// Stand-in for the maker's hope.common.wire module: the shared server errors.
package hope.common.wire.errors;

import hope.common.api.error.Error;

public interface ServerErrorEnum {
    Error ASYNC_REQUEST_TIMEOUT = new Error("ASYNC_REQUEST_TIMEOUT", "The request timed out");
    Error BINDING_ERROR = new Error("BINDING_ERROR", "A value could not be bound");
    Error CONSTRAINT_VIOLATION = new Error("CONSTRAINT_VIOLATION", "A value breaks a constraint");
    Error HTTP_MEDIA_TYPE_NOT_SUPPORTED = new Error("HTTP_MEDIA_TYPE_NOT_SUPPORTED", "The content type is not supported");
    Error HTTP_MEDIA_TYPE_NOT_ACCEPTABLE = new Error("HTTP_MEDIA_TYPE_NOT_ACCEPTABLE", "No acceptable representation");
    Error HTTP_MESSAGE_NOT_READABLE = new Error("HTTP_MESSAGE_NOT_READABLE", "The request body could not be read");
    Error HTTP_MESSAGE_NOT_WRITABLE = new Error("HTTP_MESSAGE_NOT_WRITABLE", "The response body could not be written");
    Error METHOD_ARGUMENT_NOT_VALID = new Error("METHOD_ARGUMENT_NOT_VALID", "A method argument is not valid");
    Error MISSING_REQUEST_VALUE = new Error("MISSING_REQUEST_VALUE", "A required request value is missing");
    Error ORM_OBJECT_OPTIMISTIC_LOCKING_FAILURE = new Error("ORM_OBJECT_OPTIMISTIC_LOCKING_FAILURE", "The record was changed by another call");
    Error SERVER_ERROR = new Error("SERVER_ERROR", "The server failed");
    Error TYPE_MISMATCH = new Error("TYPE_MISMATCH", "A value has the wrong type");
    Error SECURITY_ACCESS_DENIED = new Error("SECURITY_ACCESS_DENIED", "Access is denied");
    Error SECURITY_ACCOUNT_EXPIRED = new Error("SECURITY_ACCOUNT_EXPIRED", "The account has expired");
    Error SECURITY_AUTHENTICATION_CREDENTIALS_NOT_FOUND = new Error("SECURITY_AUTHENTICATION_CREDENTIALS_NOT_FOUND", "No credentials were found");
    Error SECURITY_AUTHENTICATION_SERVICE = new Error("SECURITY_AUTHENTICATION_SERVICE", "The authentication service failed");
    Error SECURITY_BAD_CREDENTIALS = new Error("SECURITY_BAD_CREDENTIALS", "The credentials are wrong");
    Error SECURITY_USER_NOT_FOUND = new Error("SECURITY_USER_NOT_FOUND", "The user was not found");
    Error SECURITY_INSUFFICIENT_AUTHENTICATION = new Error("SECURITY_INSUFFICIENT_AUTHENTICATION", "More authentication is needed");
    Error SECURITY_LOCKED = new Error("SECURITY_LOCKED", "The account is locked");
    Error SECURITY_DISABLED = new Error("SECURITY_DISABLED", "The account is disabled");
}
