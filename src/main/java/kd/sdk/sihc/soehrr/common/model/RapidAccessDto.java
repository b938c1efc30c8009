package kd.sdk.sihc.soehrr.common.model;

import java.io.Serializable;

/**
 * description: 快速取数配置
 */
public class RapidAccessDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
