package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.translation.Translator;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 *
 * Builds controller error messages from exceptions, with translated
 * descriptions and titles.
 *
 */
public class ExceptionHandlerUtil {

  @Autowired
  private Translator translator;

  /**
   * This method is to translate exception messages for the given locale
   */
  public ControllerErrorMessage buildErrMsg(Exception ex, Locale locale, Object... params) {
    Exception exTranslated = ExceptionMessageTranslator.from(translator).createUsermodeException(ex, locale, params);
    return buildErrMsg(ex, exTranslated);
  }

  /**
   * This method is to translate exception messages for the given locale, with
   * the message source passed on as a message parameter
   */
  public ControllerErrorMessage buildErrMsg(Exception ex, Locale locale, ResourceBundleMessageSource messageSource, Object... params) {
    Exception exTranslated = ExceptionMessageTranslator.from(translator).createUsermodeException(ex, locale, messageSource, params);
    return buildErrMsg(ex, exTranslated);
  }

  /**
   * Unlike ControllerExceptionHandler, this neither logs nor uses system or bundle strings, and
   * the title ignores the locale.
   */
  private ControllerErrorMessage buildErrMsg(Exception ex, Exception exTranslated) {
    ControllerErrorMessage errMsg = new ControllerErrorMessage();
    // The description comes from the translated exception, while the id and title come from the
    // original.
    errMsg.setDescription(exTranslated.getLocalizedMessage());
    String exClassSimpleName = ex.getClass().getSimpleName();
    errMsg.setId(exClassSimpleName);
    errMsg.setTitle(ExceptionTranslatorUtil.extractTitle(translator, ex));
    return errMsg;
  }

}
