/*
 * Image belonging to a plan progress entry; it adds only its own serialization id to ImageVo.
 */
package com.ixlevel.work.plan.domain;

import com.ixlevel.domain.ImageVo;

/**
 * 工作计划进度的图片
 */
public class WorkPlanProgressImgVo extends ImageVo {

	private static final long serialVersionUID = -4409285601563021932L;
}
