package com.melrotra.dp.xsb.commons.annotations;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerFactory;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.SerializerFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jackson hands this modifier each bean's writers; the EC annotations are applied against the one
 * view fixed at construction.
 */
public class ECBeanSerializerModifier extends BeanSerializerModifier {
  /*
   * Instance Variables
   */
  // base logger
  private Logger logger = LoggerFactory.getLogger(ECBeanSerializerModifier
      .class);
  // Represents the view of the class to use
  private Class<? extends BaseView> viewClass;
  // Serializing or deserializing _id is disabled by default
  private boolean allowUnderscoreId = false;
  // Underscore id string to check against
  private static final String UNDERSCORE_ID = "_id";

  /*
   * Public methods
   */

  public ECBeanSerializerModifier(Class<? extends BaseView> viewClass) {
    this.viewClass = viewClass;
  }

  /*
   * The modes of operation of the changeProperties method are as follows.
   * 
   * When _id processing is allowed, the properties are left unchanged.
   * Otherwise the EC annotations of each property are checked against the
   * view:
   * <UL>
   * <LI>If the annotation is ECJsonIgnore and the view matches, the property
   * is removed.
   * <LI>If the annotation is ECJsonProperty and the view matches, the property
   * is renamed.
   * <LI>If the annotation is ECJsonIgnoreNullValue and the view matches, null
   * values of the property are suppressed.
   * </UL>
   * 
   * In the end, the beanProperties will be modified and returned for further
   * processing by Jackson.
   * 
   * @return The modified beanProperties.
   */
  public List<BeanPropertyWriter>
      changeProperties(SerializationConfig config, BeanDescription beanDesc, List<BeanPropertyWriter> beanProperties) {
    // I prefer to iterate backwards because removal operation shuffles the
    // array
    for (int i = beanProperties.size() - 1; i >= 0; i--) {
      try {
        BeanPropertyWriter beanPropertyWriter = beanProperties.get(i);
        if (allowUnderscoreId) {
          /*
           * When we allow for _id processing, the logic below is all skipped.
           */
          beanPropertyWriter.getName().equals(UNDERSCORE_ID);
          continue;
        }
        // Ignore wins: a removed property is never renamed or null-suppressed, and its later
        // lookups are skipped.
        boolean jsonIgnored = isECJsonIgnored(beanPropertyWriter, viewClass,
            i);
        if (jsonIgnored) {
          beanProperties.remove(i);
          continue;
        }
        String propertyName = getECJsonPropertyName(beanPropertyWriter,
            viewClass, i);
        boolean jsonIgnoreNullValue = isECJsonIgnoreNullValue
            (beanPropertyWriter, viewClass, i);
        // Rename and null suppression go into one replacement writer, so a property carrying both
        // gets both.
        if ((null != propertyName) || jsonIgnoreNullValue) {
          if (null == propertyName) {
            // Only null suppression applies, so the original name is kept.
            propertyName = beanProperties.get(i).getName();
          }
          // Replaced at the same index, so the property order Jackson built is kept.
          replaceBeanPropertyWriter(beanProperties, propertyName,
              beanPropertyWriter, beanDesc, jsonIgnoreNullValue, i);
        }
      } catch (SecurityException securityException) {
        // Lookups throw before any remove, so index i still holds this property; it stays
        // unchanged and the loop moves on.
        BeanPropertyWriter beanPropertyWriter = beanProperties
            .get(i);
        logger.debug("SecurityException thrown while processing property: "
            + beanPropertyWriter.getName() + " in class: "
            + beanPropertyWriter.getMember().getDeclaringClass().getName()
            + ". Possibly benign.");
      } catch (NoSuchFieldException noSuchFieldException) {
        BeanPropertyWriter beanPropertyWriter = beanProperties
            .get(i);
        logger.debug("NoSuchFieldException thrown while processing property: "
            + beanPropertyWriter.getName() + " in class: "
            + beanPropertyWriter.getMember().getDeclaringClass().getName()
            + ". Possibly benign.");
      }
    }
    return beanProperties;
  }

  /**
   * Returns the ECJsonProperty name of the property if it is set and the view
   * matches, otherwise null.
   * 
   * @param beanPropertyWriter
   * @param viewClass
   * @param i
   * @return
   * @throws SecurityException
   * @throws NoSuchFieldException
   */
  private static String getECJsonPropertyName
      (final BeanPropertyWriter beanPropertyWriter, final Class<? extends
          BaseView> viewClass, final int i)
          throws SecurityException, NoSuchFieldException {
    ECJsonProperty jsonProperty = getECJsonProperty(beanPropertyWriter);
    String retVal = null;
    if (null == jsonProperty) {
      return retVal;
    }
    Class<?> annotClass = jsonProperty.view();
    // The empty default name means no rename, even when the view matches.
    if (null != jsonProperty.name() && !jsonProperty.name().isEmpty()) {
      // Uses equals, so only AllView or the exact view class matches; a subclass of the view does
      // not.
      if (annotClass.equals(AllView.class) || annotClass.equals(viewClass)) {
        retVal = jsonProperty.name();
      }
    } // endif
    return retVal;
  }

  /**
   * Whether the property has an ECJsonIgnore whose view matches.
   * 
   * @param beanPropertyWriter
   * @param viewClass
   * @param i
   * @return
   * @throws SecurityException
   * @throws NoSuchFieldException
   */
  private static boolean isECJsonIgnored(final BeanPropertyWriter beanPropertyWriter,
      final Class<? extends BaseView> viewClass, final int i) throws
      SecurityException, NoSuchFieldException {
    ECJsonIgnore jsonIgnore = getECJsonIgnore(beanPropertyWriter);
    if (null == jsonIgnore) {
      return false;
    }
    Class<?> annotClass = jsonIgnore.view();
    // Same view rule as renaming: AllView or the exact view class, never a subclass.
    if (annotClass.equals(AllView.class) || annotClass.equals(viewClass)) {
      return true;
    } // endif
    return false;
  }

  /**
   * Whether the property has an ECJsonIgnoreNullValue whose view matches.
   * 
   * @param beanPropertyWriter
   * @param viewClass
   * @param i
   * @return
   * @throws SecurityException
   * @throws NoSuchFieldException
   */
  private static boolean isECJsonIgnoreNullValue(final BeanPropertyWriter
      beanPropertyWriter, final Class<? extends BaseView> viewClass, final int
          i) throws SecurityException, NoSuchFieldException {
    ECJsonIgnoreNullValue jsonIgnoreNullValue =
        getECJsonIgnoreNullValue(beanPropertyWriter);
    if (null == jsonIgnoreNullValue) {
      return false;
    }
    Class<?> annotClass = jsonIgnoreNullValue.view();
    if (annotClass.equals(AllView.class) || annotClass.equals(viewClass)) {
      return true;
    } // endif
    return false;
  }

  /**
   * 
   * @param beanPropertyWriter
   * @return
   * @throws NoSuchFieldException
   * @throws SecurityException
   */
  private static ECJsonProperty getECJsonProperty(final BeanPropertyWriter
      beanPropertyWriter) throws SecurityException, NoSuchFieldException {
    return (ECJsonProperty) getAnnotation(beanPropertyWriter, ECJsonProperty
        .class);
  }

  /**
   * 
   * @param beanPropertyWriter
   * @return
   * @throws NoSuchFieldException
   * @throws SecurityException
   */
  private static ECJsonIgnore getECJsonIgnore(final BeanPropertyWriter
      beanPropertyWriter) throws SecurityException, NoSuchFieldException {
    return (ECJsonIgnore) getAnnotation(beanPropertyWriter, ECJsonIgnore
        .class);
  }

  /**
   * 
   * @param beanPropertyWriter
   * @return
   * @throws NoSuchFieldException
   * @throws SecurityException
   */
  private static ECJsonIgnoreNullValue getECJsonIgnoreNullValue
  (final BeanPropertyWriter beanPropertyWriter) throws SecurityException,
  NoSuchFieldException {
    return (ECJsonIgnoreNullValue) getAnnotation(beanPropertyWriter,
        ECJsonIgnoreNullValue.class);
  }

  /**
   * 
   * @param beanPropertyWriter
   * @param annotationClass
   * @return
   * @throws SecurityException
   * @throws NoSuchFieldException
   */
  private static Object getAnnotation(final BeanPropertyWriter beanPropertyWriter,
      final Class<? extends Annotation> annotationClass) throws
      SecurityException, NoSuchFieldException {
    AnnotatedMember member = beanPropertyWriter.getMember();
    // Field-backed members carry the field's annotations directly.
    if (member instanceof AnnotatedField) {
      AnnotatedElement element = member.getAnnotated();
      return element.getAnnotation(annotationClass);
    }
    // Otherwise fall back to the declared field named like the property
    Class<?> clazz = member.getDeclaringClass();
    // getDeclaredField searches only the declaring class; a property with no same-named field
    // there throws NoSuchFieldException, which changeProperties logs.
    Field field = clazz.getDeclaredField(beanPropertyWriter.getName());
    return field.getAnnotation(annotationClass);
  }

  /**
   * 
   * @param beanProperties
   * @param propertyName
   * @param beanPropertyWriter
   * @param beanDesc
   * @param ignoreNullValue
   * @param i
   * @throws NoSuchFieldException
   * @throws SecurityException
   */
  private static void replaceBeanPropertyWriter(final List<BeanPropertyWriter
      > beanProperties, final String propertyName, final BeanPropertyWriter
      beanPropertyWriter, final BeanDescription beanDesc, final boolean
      ignoreNullValue, final int i) throws
      SecurityException, NoSuchFieldException {
    // A null suppressable value means only nulls are suppressed, and only when ignoreNullValue is
    // true.
    BeanPropertyWriter newBeanPropertyWriter = createBeanPropertyWriter(
        propertyName, beanPropertyWriter, beanDesc, ignoreNullValue, null);
    beanProperties.set(i, newBeanPropertyWriter);
  }

  /**
   * 
   * @param propertyName
   * @param beanPropertyWriter
   * @param beanDescription
   * @param suppressNulls
   * @param suppressableValue
   * @return
   * @throws SecurityException
   * @throws NoSuchFieldException
   */
  private static BeanPropertyWriter createBeanPropertyWriter(final String
      propertyName, final BeanPropertyWriter beanPropertyWriter, final BeanDescription beanDescription,
      final boolean suppressNulls, final Object suppressableValue) throws
      SecurityException, NoSuchFieldException {
    return new BeanPropertyWriter(new ECBeanPropertyDefinition
        (beanPropertyWriter.getMember(), propertyName,
            beanPropertyWriter.getMetadata()), beanPropertyWriter.getMember(), beanDescription
                .getClassAnnotations(), beanPropertyWriter.getType(),
            beanPropertyWriter.getSerializer(), null, beanPropertyWriter.getSerializationType(), suppressNulls,
            suppressableValue);
  }

  /**
   * Creates a {@link com.fasterxml.jackson.databind.ObjectMapper} that uses
   * this modifier with _id processing allowed.
   * 
   * @return
   */
  public static com.fasterxml.jackson.databind.ObjectMapper createObjectMapper() {
    // A null view is fine here because _id processing is allowed, so changeProperties never
    // compares against the view.
    ECBeanSerializerModifier ecBeanSerializerModifier = new ECBeanSerializerModifier
        (null);
    ecBeanSerializerModifier.setAllowUnderscoreId(true);
    // withSerializerModifier returns a new factory; the shared BeanSerializerFactory.instance
    // keeps no modifier.
    SerializerFactory serializerFactoryConfig = BeanSerializerFactory.instance
        .withSerializerModifier(ecBeanSerializerModifier);
    com.fasterxml.jackson.databind.ObjectMapper retVal = new com
        .fasterxml.jackson.databind.ObjectMapper();
    // Getters, setters and is-getters are disabled; only fields of any
    // visibility are detected.
    retVal.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
    retVal.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
    retVal.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);
    retVal.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    retVal.setSerializerFactory(serializerFactoryConfig);
    return retVal;
  }

  /**
   * Simple setter to enable _id processing.
   * 
   * @param allowUnderscoreId
   */
  public void setAllowUnderscoreId(boolean allowUnderscoreId) {
    // Read on every changeProperties call, so it must be set before Jackson builds serializers for
    // a type.
    this.allowUnderscoreId = allowUnderscoreId;
  }

}
