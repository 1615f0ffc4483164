package com.evrovex.thumbtack.response;

/**
 * 发布需求的应答; only the envelope is read.
 */
public class AddRequirementResponse extends BaseResp {

}
