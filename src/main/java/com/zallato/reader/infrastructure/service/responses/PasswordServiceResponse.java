package com.zallato.reader.infrastructure.service.responses;

/**
 * Reply that carries only the base fields.
 */
public class PasswordServiceResponse extends BaseServiceResponse {
}
