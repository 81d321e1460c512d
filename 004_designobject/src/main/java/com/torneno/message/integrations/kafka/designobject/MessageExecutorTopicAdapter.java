/*
 * JAXB adapter that writes a topic entity to XML as a wrapper exposing only its topic name, and
 * reads it back the same way. Marshalling wraps the entity, and unmarshalling returns the entity
 * held by the wrapper. A null input passes through as null in both directions. The wrapper's
 * no-argument constructor creates an empty entity so that JAXB can fill in the name through
 * setTopicName.
 */
package com.torneno.message.integrations.kafka.designobject;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class MessageExecutorTopicAdapter extends  XmlAdapter<MessageExecutorTopicAdapter.TopicNameWrapper, MessageExecutorTopicEntity> {
  public TopicNameWrapper marshal (MessageExecutorTopicEntity topicEntity) throws Exception {
    if(topicEntity==null){
      return null;
    }
    return new TopicNameWrapper(topicEntity);
  }


  public MessageExecutorTopicEntity unmarshal (TopicNameWrapper topicNameWrapper) throws Exception {
    if(topicNameWrapper==null){
      return null;
    }
    return topicNameWrapper.toTopicEntity();
  }

  /**
   * propOrder lists only topicName, so no other field of the entity is written to the XML.
   */
  @XmlType(propOrder = {  "topicName" })
  //CHECKSTYLE:OFF
  public  static class TopicNameWrapper {
  private  MessageExecutorTopicEntity topicEntity;
    //CHECKSTYLE:ON

    public TopicNameWrapper() {
      // JAXB builds the wrapper with this constructor before calling setTopicName, so the entity
      // has to exist here or the setter would throw a NullPointerException.
      this.topicEntity = new MessageExecutorTopicEntity();
    }

    public TopicNameWrapper(MessageExecutorTopicEntity entity) {
      this.topicEntity = entity;
   }

    public MessageExecutorTopicEntity toTopicEntity () {
     return this.topicEntity;
    }


    @XmlElement
    public String getTopicName() {
      return this.topicEntity.getTopicName();
    }

    public void setTopicName(String name) {
      topicEntity.setTopicName(name);
    }
  }


}
