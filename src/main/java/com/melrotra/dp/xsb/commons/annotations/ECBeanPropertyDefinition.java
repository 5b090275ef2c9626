package com.melrotra.dp.xsb.commons.annotations;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyMetadata;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.util.SimpleBeanPropertyDefinition;

public class ECBeanPropertyDefinition extends SimpleBeanPropertyDefinition {

  /*
   * Builds a property definition with the given name, using the default
   * Jackson annotation introspector and an empty inclusion value.
   */
  public ECBeanPropertyDefinition(AnnotatedMember member, String fullName,
      PropertyMetadata metadata) {
    // Only the name changes; member and metadata pass through, so the new writer still reads the
    // same Java member.
    super(new JacksonAnnotationIntrospector(), member, new
        PropertyName(fullName), metadata, JsonInclude.Value.empty());
  }

}
