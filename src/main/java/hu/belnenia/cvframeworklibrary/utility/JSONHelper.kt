package hu.belnenia.cvframeworklibrary.utility

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.io.IOException
import java.text.SimpleDateFormat

/**
 * Helper service for often used JSON operations
 * - make an object from JSON
 * - make JSON from an object
 * - make a list object from JSON
 */
open class JSONHelper: KoinComponent {

    var dateFormat: SimpleDateFormat? = null

    private val objectMapper: ObjectMapper by inject()

    init {
        if (dateFormat != null) {
            objectMapper.dateFormat = dateFormat
        }
    }

    /**
     * This method should be called only with a ArrayList wrapped JSON
     * @param jsonList The JSON array in String format
     * @param cls The class of the elements inside the ArrayList
     * @param [dateFormat] date format to use during parsing timestamps
     * @return A non-null ArrayList from the JSON string
     * @throws IOException
     */
    @Throws(IOException::class)
    fun <T> convertJSONToList(jsonList: String, cls: Class<T>, dateFormat: SimpleDateFormat? = null): ArrayList<T> {
        // The format is stored on the mapper, so it stays in effect for every later call on this
        // helper until another format is passed.
        if (dateFormat != null) this.objectMapper.dateFormat = dateFormat
        // T is erased at runtime, so Jackson reads the elements as generic values such as maps,
        // not as cls.
        val typeReference = object : TypeReference<ArrayList<T>>() {}

        val objectList = this.objectMapper.readValue(jsonList, typeReference) as ArrayList<Any>
        val convertedObjectList: ArrayList<T> = ArrayList()
        for (JSONObject in objectList) {
            // Converts each generic element into cls. Input "[]" gives an empty list.
            convertedObjectList.add(this.objectMapper.convertValue(JSONObject, cls))
        }
        return convertedObjectList
    }


    /**
     * Creates a JSON string from an ArrayList object
     * This funcion does not support JSON inheritance, if you want to serialize an
     * ArrayList with multiple classes, use the other overloaded method.
     * @param list The ArrayList to be converted
     * @param dateFormat date format to use during parsing timestamps
     * @return The JSON array as a string
     * @throws JsonProcessingException
     */
    @Throws(JsonProcessingException::class)
    fun <T> convertListToJSON(list: ArrayList<T>, dateFormat: SimpleDateFormat? = null): String {
        if (dateFormat != null) this.objectMapper.dateFormat = dateFormat
        // The erased T carries no base element type, so any type info declared on a common base
        // class is not written.
        return this.objectMapper
                .writerFor(object : TypeReference<java.util.ArrayList<T>>() {})
                .writeValueAsString(list)
    }


    /**
     * Creates a JSON string from an ArrayList object
     * This function supports JSON inheritance. Pass the type of your list's most
     * base class as the second parameter.
     * @param list The ArrayList to be converted
     * @param typeReferenceForTypeInfo TypeReference of the most high level ArrayList element in the heritage. PASS THE TYPE OF LIST, NOT THE ELEMENTS, LIKE this. TypeReference<List<Operator>> _typeReference = new TypeReference<List<Operator>>(){};
     * @param dateFormat date format to use during parsing timestamps
     * @return The JSON array as a string
     * @throws JsonProcessingException
     */
    @Throws(JsonProcessingException::class)
    fun <T> convertListToJSON(list: ArrayList<T>, typeReferenceForTypeInfo : TypeReference<ArrayList<T>>, dateFormat: SimpleDateFormat? = null): String {
        if (dateFormat != null) this.objectMapper.dateFormat = dateFormat
        // The given list type names the base element type, so type info declared on that base is
        // written for each element.
        return this.objectMapper.writerFor(typeReferenceForTypeInfo).writeValueAsString(list)
    }

    /**
     * Converts an object to JSON string
     * @param obj The object to be converted
     * @param [dateFormat] date format to use during parsing timestamps
     * @return The JSON as a display string
     * @throws JsonProcessingException
     */
    @Throws(JsonProcessingException::class)
    fun convertObjectToJSON(obj: Any, dateFormat: SimpleDateFormat? = null): String {
        // Like the other methods, a passed format replaces the mapper's format for all later
        // calls.
        if (dateFormat != null) this.objectMapper.dateFormat = dateFormat
        return this.objectMapper.writeValueAsString(obj)
    }

    /**
     * Converts JSON string to a non-null object
     * @param jsonObject JSON string representing the object
     * @param cls The type of the object to be converted
     * @param dateFormat date format to use during parsing timestamps
     * @return The converted non-null object
     * @throws IOException
     */
    @Throws(IOException::class)
    fun <T> convertJSONToObject(jsonObject: String, cls: Class<T>, dateFormat: SimpleDateFormat? = null): T {
        if (dateFormat != null) this.objectMapper.dateFormat = dateFormat
        // Malformed JSON or JSON that does not fit cls makes readValue throw instead of returning
        // a partial object.
        return this.objectMapper.readValue(jsonObject, cls)
    }
}
