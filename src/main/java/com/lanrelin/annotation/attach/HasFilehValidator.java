/*
 * Validates the HasFile constraint: an Attach passes only when it is non-null and reports either a
 * pending upload or an already uploaded file.
 */
package com.lanrelin.annotation.attach;

import com.lanrelin.file.Attach;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * <strong>@HasFile</strong>을 처리하는 <b>Validator</b>클래스입니다.
 * <hr>
 * @see HasFile
 *
 */
public class HasFilehValidator implements ConstraintValidator<HasFile, Attach>
{
	@Override
	public boolean isValid(Attach attach, ConstraintValidatorContext constraintValidatorContext) {
		// A null Attach yields false for both checks, so the constraint fails instead of throwing.
		boolean toUpload = (attach!=null) && (attach.hasFileToUpload());
		boolean uploaded = (attach!=null) && (attach.hasFileUploaded());
		
		return toUpload || uploaded;
	}

}
