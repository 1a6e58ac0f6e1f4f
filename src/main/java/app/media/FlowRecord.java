/*
 * Holds the identifiers that place one flow on a page, fragment and element, with an optional
 * element selector, a JSON margin filter and two mutable flags, active and ready. toKey builds a
 * colon-joined identity string from these fields. It uses the selector's text, type and query in
 * place of the element id when ElementSelector.isValid accepts the selector. toJson exports the
 * identifiers, the active flag and the margin filter, but not the ready flag or the selector.
 */
package app.media;

import org.json.JSONArray;
import org.json.JSONObject;

import app.story2.ElementSelector;

public class FlowRecord {
   public String flowId;
   public String pageId;
   public String fragmentId;
   public String elementId;
   public ElementSelector pathInfo;
   public boolean activeFlow = false;
   public boolean ready = false;
   public JSONArray marginFilter;

   /**
    * Creates an instance of the FlowRecord class.
    *
    * @param flowId    Identifier of the flow
    * @param pageId    Identifier of the page
    * @param elementId Identifier of the element
    * @param pathInfo  Path info of the element
    */
   public FlowRecord(String flowId, String pageId, String fragmentId, String elementId, JSONArray marginFilter, ElementSelector pathInfo) {
      this.flowId = flowId;
      this.pageId = pageId;
      this.fragmentId = fragmentId;
      this.elementId = elementId;
      this.marginFilter = marginFilter;
      this.pathInfo = pathInfo;
   }

   public boolean isActiveFlow() {
      return this.activeFlow;
   }

   public boolean isReady() {
      return this.ready;
   }

   /**
    * With an invalid selector and ids "f", "p", "x", "e", the key is "f:p:x:e". A null field is
    * concatenated as the text "null", not skipped.
    */
   public String toKey() {
      if (!ElementSelector.isValid(this.pathInfo))
         return this.flowId + ":" + this.pageId + ":" + this.fragmentId + ":" + this.elementId;

      return this.flowId + ":" + this.pageId + ":" + this.fragmentId  + ":" + this.pathInfo.text + ":" + this.pathInfo.type + ":" + this.pathInfo.query;
   }

   public void setActiveFlow(boolean value) {
      this.activeFlow = value;
   }

   public void setReady(boolean value) {
      this.ready = value;
   }

   public JSONObject toJson() {
      JSONObject flowRecord = new JSONObject();
      // A failing put is caught and printed, so the caller still gets the object with whatever
      // keys were added before the failure.
      try {
         flowRecord.put("flowId", this.flowId);
         flowRecord.put("clientPageId", this.pageId);
         flowRecord.put("clientFragmentId", this.fragmentId);
         flowRecord.put("clientElementId", this.elementId);
         flowRecord.put("isActiveFlow", this.activeFlow);
         // With org.json, putting a null value removes the key, so a null marginFilter or id is
         // simply absent from the output.
         flowRecord.put("marginFilter", this.marginFilter);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return flowRecord;
   }
}
