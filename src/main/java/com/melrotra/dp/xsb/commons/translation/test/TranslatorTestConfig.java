package com.melrotra.dp.xsb.commons.translation.test;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.anyVararg;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.melrotra.dp.xsb.commons.translation.Translatable;
import com.melrotra.dp.xsb.commons.translation.Translator;

import java.util.Optional;

import org.mockito.stubbing.Answer;

/**
 * A utility class that provides some useful configuration methods for {@link Translator}.
 */
public class TranslatorTestConfig {

  /**
   * Configures a {@link Translator} to act as a pass through (i.e. echo what was passed into the translate methods).
   *
   * @param translator - an instance of {@link Translator}
   */
  public static void asPassThrough(final Translator translator) {
    willAnswer(translator, passThrough());
  }

  /**
   * Configure a {@link Translator} to provide answers when various translate methods are called.
   *
   * @param translator - an instance of {@link Translator}
   * @param answer - an implementation of {@link Answer}
   */
  public static void willAnswer(final Translator translator, final Answer<String> answer) {
    // ofNullable turns a null from the wrapped answer into an empty Optional instead of throwing.
    final Answer<Optional<String>> optAnswer = i -> Optional.ofNullable(answer.answer( i ));

    when(translator.translateByKey( anyString() )).thenAnswer( answer );
    when(translator.translateByKeyIfFound( anyString() )).thenAnswer( optAnswer );

    when(translator.translateByKeyAndLocale( anyString(), anyString() )).thenAnswer( answer );
    when(translator.translateByKeyAndLocaleIfFound( anyString(), anyString() )).thenAnswer( optAnswer );

    when(translator.translate( any( Translatable.class ) )).thenAnswer( answer );
    when(translator.translateIfFound( any( Translatable.class ) )).thenAnswer( optAnswer );

    when(translator.translateByLocale( any( Translatable.class ), anyString() )).thenAnswer( answer );
    when(translator.translateByLocaleIfFound( any( Translatable.class ), anyString() )).thenAnswer( optAnswer );

    // Calls that pass parameters go to the varargs overloads, which need their own stubs. The
    // Object[] cast selects those overloads; without these stubs, such calls would get Mockito's
    // default value instead of the answer.
    when(translator.translateByKey( anyString(), (Object[]) anyVararg() )).thenAnswer( answer );
    when(translator.translateByKeyIfFound( anyString(), (Object[]) anyVararg() )).thenAnswer( optAnswer );

    when(translator.translateByKeyAndLocale( anyString(), anyString(), (Object[]) anyVararg() )).thenAnswer( answer );
    when(translator.translateByKeyAndLocaleIfFound( anyString(), anyString(), (Object[]) anyVararg() )).thenAnswer( optAnswer );

    when(translator.translate( any( Translatable.class ), (Object[]) anyVararg() )).thenAnswer( answer );
    when(translator.translateIfFound( any( Translatable.class ), (Object[]) anyVararg() )).thenAnswer( optAnswer );

    when(translator.translateByLocale( any( Translatable.class ), anyString(), (Object[]) anyVararg() )).thenAnswer( answer );
    when(translator.translateByLocaleIfFound( any( Translatable.class ), anyString(), (Object[]) anyVararg() )).thenAnswer( optAnswer );

  }

  private static Answer<String> passThrough() {
    return invocation -> {
      // Every stubbed method takes the key or Translatable first, so locale and parameters never
      // affect the echoed result.
      final Object arg = invocation.getArguments()[0];
      if (arg instanceof Translatable) {
        return ((Translatable) arg).getTranslationKey();
      }
      // Any first argument that is not a Translatable is assumed to be the key String; another
      // type would fail this cast.
      return (String) arg;
    };
  }

  /**
   * Returns a mock whose every translate method echoes the key, so tests can assert on keys rather
   * than on bundle text.
   */
  public static Translator mockTranslator() {
    final Translator translator = mock( Translator.class );
    TranslatorTestConfig.asPassThrough(translator);
    return translator;
  }

}
