package com.melrotra.dp.xsb.api.endeavour.association.controller;

import com.melrotra.dp.xsb.api.commons.association.AssociationRequest;
import com.melrotra.dp.xsb.api.commons.association.Edge;
import com.melrotra.dp.xsb.api.commons.association.EdgesResource;
import com.melrotra.dp.xsb.api.commons.association.Vertex;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the association service of the larger program, served at /api/endeavour/association
 * on the program's own port (AssocLibImpl, CatalogCommons, the listUsingResources links of the
 * resources and the auto-update's waits call it there). It keeps the vertices and the labelled edges
 * it is sent in the program's MongoDB (collections ASSOCIATION_VERTEX and ASSOCIATION_EDGE) and
 * answers from them; an edge goes from the using resource (out) to the resource it uses (in). The
 * transform action hands on to the program's own Association service.
 */
@RestController
public class AssociationController {

    private static final String VERTICES = "ASSOCIATION_VERTEX";
    private static final String EDGES = "ASSOCIATION_EDGE";
    private static final String NOTSET = "NOTSET";

    @Autowired
    private MongoOperations mongo;

    @Autowired
    private Association association;

    /** The entry point: what the service holds and where. */
    @GetMapping({ "", "/" })
    public Map<String, Object> root(HttpServletRequest request) {
        String base = HttpUtil.getServerPart(request) + request.getContextPath();
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("vertex", Map.of("href", base + "/vertex"));
        links.put("edge", Map.of("href", base + "/edge"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("vertices", mongo.getCollection(VERTICES).countDocuments());
        body.put("edges", mongo.getCollection(EDGES).countDocuments());
        body.put("links", links);
        return body;
    }

    /** Rewrites the request's input with the links and properties of its rules. */
    @PostMapping(value = { "", "/" }, params = "action=transform", produces = MediaType.APPLICATION_JSON_VALUE)
    public String transform(@RequestBody AssociationRequest request) {
        return association.processAssociation(request);
    }

    /** Stores the vertex, or gives the one of that type and id a name it did not have. */
    @PostMapping("/vertex")
    @ResponseStatus(HttpStatus.CREATED)
    public Vertex createVertex(@RequestBody Vertex vertex) {
        return vertex(save(vertex));
    }

    /** Stores the edge and its two vertices; an edge already held is kept once. */
    @PostMapping("/edge")
    @ResponseStatus(HttpStatus.CREATED)
    public Edge createEdge(@RequestBody Edge edge) {
        Document out = save(edge.getOutVertex());
        Document in = save(edge.getInVertex());
        Document doc = new Document("_id", key(out) + "/" + key(in) + "/" + edge.getLabel()).append("out", key(out))
                .append("in", key(in)).append("label", edge.getLabel());
        mongo.save(doc, EDGES);
        return new Edge(vertex(out), vertex(in), edge.getLabel());
    }

    /** Removes the vertex and every edge into or out of it; one not held is already gone. */
    @DeleteMapping("/vertex/{type}/{id}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteVertex(@PathVariable String type, @PathVariable String id) {
        String key = type + "/" + id;
        mongo.remove(new Query(new Criteria().orOperator(Criteria.where("out").is(key), Criteria.where("in").is(key))), EDGES);
        mongo.remove(new Query(Criteria.where("_id").is(key)), VERTICES);
    }

    @DeleteMapping("/edge/{outType}/{outId}/{inType}/{inId}/{label}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteEdge(@PathVariable String outType, @PathVariable String outId, @PathVariable String inType,
            @PathVariable String inId, @PathVariable String label) {
        mongo.remove(new Query(Criteria.where("_id").is(outType + "/" + outId + "/" + inType + "/" + inId + "/" + label)), EDGES);
    }

    /** The edges into the vertex: who uses it. */
    @GetMapping("/vertex/{type}/{id}/edgein")
    public EdgesResource edgesIn(@PathVariable String type, @PathVariable String id) {
        return edges("in", type + "/" + id);
    }

    /** The edges out of the vertex: what it uses. */
    @GetMapping("/vertex/{type}/{id}/edgeout")
    public EdgesResource edgesOut(@PathVariable String type, @PathVariable String id) {
        return edges("out", type + "/" + id);
    }

    /** The resources that use the resource, each with the address of its own API. */
    @GetMapping(value = "/resource/{type}/{id}", params = "action=listUsingResources")
    public Map<String, Object> listUsingResources(@PathVariable String type, @PathVariable String id,
            HttpServletRequest request) {
        List<Map<String, Object>> resources = new ArrayList<>();
        for (Edge edge : edges("in", type + "/" + id).getEdges()) {
            Vertex user = edge.getOutVertex();
            Map<String, Object> resource = new LinkedHashMap<>();
            resource.put("type", user.getType());
            resource.put("id", user.getResourceId());
            resource.put("name", user.getName());
            resource.put("relation", edge.getLabel());
            resource.put("links", Map.of("self", Map.of("href",
                    HttpUtil.getServerPart(request) + "/api/" + user.getType() + "/" + user.getResourceId())));
            resources.add(resource);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("resources", resources);
        body.put("total", resources.size());
        return body;
    }

    private EdgesResource edges(String end, String key) {
        EdgesResource result = new EdgesResource();
        for (Document edge : mongo.find(new Query(Criteria.where(end).is(key)), Document.class, EDGES)) {
            result.getEdges().add(new Edge(vertex(read(edge.getString("out"))), vertex(read(edge.getString("in"))),
                    edge.getString("label")));
        }
        return result;
    }

    private Document read(String key) {
        return mongo.findById(key, Document.class, VERTICES);
    }

    private Document save(Vertex vertex) {
        String key = vertex.getType() + "/" + vertex.getResourceId();
        Document held = read(key);
        Document doc = held != null ? held
                : new Document("_id", key).append("type", vertex.getType()).append("resourceId", vertex.getResourceId());
        if (held == null || (vertex.getName() != null && !NOTSET.equals(vertex.getName()))) {
            doc.put("name", vertex.getName() == null ? NOTSET : vertex.getName());
        }
        mongo.save(doc, VERTICES);
        return doc;
    }

    private static String key(Document vertex) {
        return vertex.getString("_id");
    }

    private static Vertex vertex(Document doc) {
        return new Vertex(doc.getString("type"), doc.getString("resourceId"), doc.getString("name"));
    }
}
