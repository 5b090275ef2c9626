/*
 * Turns XML text into instances of a requested class using EclipseLink MOXy JAXB. It keeps one
 * unmarshaller per target class in a static concurrent map, so each class's context is normally
 * built once. Each context loads external mapping metadata from the classpath resource
 * moxyMetaData.xml, registered for the com.melrotra.dp.xsb.persistence.dto package. Worker
 * serializes use of its unmarshaller with a synchronized method, since a JAXB Unmarshaller is not
 * thread-safe. JAXB failures surface as NetappInvalidOutputException.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidOutputException;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.persistence.jaxb.JAXBContextFactory;

public class XmlUtility {
    
    private static class Worker{
        private Unmarshaller un;
        public Worker(Unmarshaller unmarshaller){
            this.un = unmarshaller;
        }
        public synchronized Object unmarshal(String xml) throws JAXBException{
            return this.un.unmarshal(new StringReader(xml));
        }
    }
    
    private static Map<Class<?>, Worker> st_map = new ConcurrentHashMap<>();

    public static <T> T unmarshal(Class<T> clazz, String xml){
        try{
            Worker worker = st_map.get(clazz);
            // Two threads can both miss here and each build a context; the later put replaces the
            // earlier worker, which still serves its own caller.
            if (worker==null){
                Map<String, Source> metadata=new HashMap<String, Source>(); 
                metadata.put("com.melrotra.dp.xsb.persistence.dto", new StreamSource(XmlUtility.class.getClassLoader().getResourceAsStream("moxyMetaData.xml")));
                Map<String, Object> properties=new HashMap<String, Object>(); 
                properties.put("eclipselink.oxm.metadata-source",metadata); 
                JAXBContext jc = JAXBContextFactory.createContext(new Class[] { clazz},properties);
                worker = new Worker(jc.createUnmarshaller());
                st_map.put(clazz, worker);
            }
            return (T) worker.unmarshal(xml);
        }catch (JAXBException e){
            throw new NetappInvalidOutputException(e); 
        }
    }
}
