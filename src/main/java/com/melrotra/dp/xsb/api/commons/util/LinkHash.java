/*
 * Builds an insertion-ordered map from link names to property maps (href, rel, title and extra
 * fields) and renders it as JSON. Entries come from three sources: raw strings through add and the
 * chained Properties setters, Spring HATEOAS Link objects through processLink, or a JSON string
 * parsed with json-lib. Each add or processLink call puts under its name, so a repeated name
 * replaces the earlier entry but keeps that entry's first position in the order. toString
 * serializes the whole map with the project's ObjectMapper and rethrows any Jackson failure as
 * XSBJsonSerializationException.
 */
package com.melrotra.dp.xsb.api.commons.util;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.commons.XSBJsonSerializationException;
import com.melrotra.dp.xsb.commons.annotations.ECBeanSerializerModifier;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.springframework.hateoas.Link;

/**
 * A LinkHash class - Map of Links e.g. {"self":{"href":"url","rel":"self"},
 * "equivalent": {"href":"url","rel":"equivalent"}}
 */
public class LinkHash extends LinkedHashMap<String, LinkHash.Properties> {

    private static final long   serialVersionUID     = -1416861424667249944L;
    private static final String SERIALIZATION_ERROR  = "Failed to Serialize LinkHash";

    public LinkHash() {
        super();
    }

    public LinkHash(String selfUrl, String upUrl) {
        // Both entries are written even when a url is null, unlike the Link constructors, which
        // skip a null link entirely.
        this.add("self").with("href", selfUrl).with("rel", "self");
        this.add("up").with("href", upUrl).with("rel", "up");
    }

    public LinkHash(Link self, Link up) {
        processLink("self", self);
        processLink("up", up);
    }

    /**
     * Only the non-null links of the bundle become entries, in this fixed order, so the serialized
     * keys always follow self, up, create, edit, delete and then the four paging names.
     */
    public LinkHash(BaseResourceLinks resourceLinks) {
        processLink("self", resourceLinks.getSelf());
        processLink("up", resourceLinks.getUp());
        processLink("create", resourceLinks.getCreate());
        processLink("edit", resourceLinks.getEdit());
        processLink("delete", resourceLinks.getDelete());
        processLink("firstPage", resourceLinks.getFirstPage());
        processLink("nextPage", resourceLinks.getNextPage());
        processLink("prevPage", resourceLinks.getPrevPage());
        processLink("lastPage", resourceLinks.getLastPage());
    }

    public LinkHash(String json) {
        processJSONString(json);
    }

    /**
     * Any existing entry of this name is replaced by a new, empty Properties, which is returned so
     * with, withHref and the like can fill it.
     */
    public Properties add(String linkName) {
        Properties properties = new Properties();
        put(linkName, properties);
        return properties;
    }

    public void add(final String name, final Link link) {
        processLink(name, link);
    }

    public void add(final String name, final Link link, final String title) {
        processLink(name, link, title);
    }

    // convenience methods
    public Properties addNext(String href) {
        // These paging helpers store rel "related", not the link name; e.g. addNext("u") gives
        // {"next":{"href":"u","rel":"related"}}.
        return add("next").withRelatedHref(href);
    }

    public Properties addPrev(String href) {
        return add("prev").withRelatedHref(href);
    }

    public Properties addFirst(String href) {
        return add("first").withRelatedHref(href);
    }

    public Properties addLast(String href) {
        return add("last").withRelatedHref(href);
    }

    /**
     * Returns null both when the name is absent and when the entry has no href. The cast throws
     * ClassCastException if the href was stored as a non-String value, which parsed JSON can
     * supply.
     */
    public String getHref(String key) {
        Properties props = get(key);
        if (null == props) {
            return null;
        }
        return (String) props.get("href");
    }

    public String getSelfHref() {
        return getHref("self");
    }

    public String getUpHref() {
        return getHref("up");
    }

    /**
     * Values are typed Object so booleans from withBoolean and parsed JSON values fit alongside
     * strings; every setter returns this for chaining.
     */
    public class Properties extends HashMap<String, Object> {

        private static final long serialVersionUID = 1L;

        public Properties() {
            super();
        }

        public Properties(String key, String value) {
            put(key, value);
        }

        public Properties with(String key, String value) {
            put(key, value);
            return this;
        }

        public Properties withBoolean(String key, Boolean value) {
            put(key, value);
            return this;
        }

        public Properties withRelatedHref(String href) {
            put("href", href);
            put("rel", "related");
            return this;
        }

        public Properties withHref(String href) {
            put("href", href);
            return this;
        }

        public Properties withTitle(String title) {
            put("title", title);
            return this;
        }
    }

    private void processLink(String name, Link link) {
        processLink(name, link, null);
    }

    /**
     * A null link adds nothing, but a non-null link always adds an entry, even an empty one when
     * href, rel and title are all null or empty. An explicit title wins over the link's own title;
     * each of the three fields is stored only when non-null and non-empty.
     */
    private void processLink(String name, Link link, String title) {
        if (null == link) {
            return;
        }
        Properties linkProps = new Properties();
        String href = link.getHref();
        String rel = link.getRel().value();
        String tempTitle = link.getTitle();

        if (null != title) {
            tempTitle = title;
        }

        if ((null != href) && (!href.isEmpty())) {
            linkProps.with("href", href);
        }
        if ((null != rel) && (!rel.isEmpty())) {
            linkProps.with("rel", rel);
        }
        if ((null != tempTitle) && (!tempTitle.isEmpty())) {
            linkProps.with("title", tempTitle);
        }

        // ActionLink also carries warnMessage and warnType, each copied only when set.
        if (link instanceof ActionLink) {
            ActionLink l = (ActionLink) link;
            if (l.getWarnMessage() != null) {
                linkProps.with("warnMessage", l.getWarnMessage());
            }
            if (l.getWarnType() != null) {
                linkProps.with("warnType", l.getWarnType());
            }
        }

        put(name, linkProps);
    }

    /**
     * Each top-level key becomes an entry through add, and its value is parsed again as a JSON
     * object whose fields are copied as-is, so values keep the types json-lib gives them.
     */
    private void processJSONString(String json) {
        JSONObject jsonObjectLink = JSONObject.fromObject(json);
        Set<Map.Entry<String, String>> entrySetLinks = jsonObjectLink.entrySet();
        for (Map.Entry<String, String> entry : entrySetLinks) {
            Properties properties = this.add(entry.getKey());
            JSONObject jsonObjectLinkProps = JSONObject.fromObject(entry.getValue());
            Set<Map.Entry<String, Object>> entrySetProps = jsonObjectLinkProps.entrySet();
            for (Map.Entry<String, Object> props : entrySetProps) {
                properties.put(props.getKey(), props.getValue());
            }
        }
    }

    public String toString() {
        ObjectMapper mapper = ECBeanSerializerModifier.createObjectMapper();
        try {
            return mapper.writeValueAsString(this);
        } catch (JsonGenerationException e) {
            throw new XSBJsonSerializationException(SERIALIZATION_ERROR, e);
        } catch (JsonMappingException e) {
            throw new XSBJsonSerializationException(SERIALIZATION_ERROR, e);
        } catch (IOException e) {
            throw new XSBJsonSerializationException(SERIALIZATION_ERROR, e);
        }
    }
}
