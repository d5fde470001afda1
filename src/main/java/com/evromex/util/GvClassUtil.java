package com.evromex.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Collection of useful class/interface/method related utility methods
 */
public class GvClassUtil {

   //*************************************************************************
   // static class methods
   //*************************************************************************

   protected GvClassUtil() {
      // no-op
   }

   /**
    * Returns array of interfaces that are implemented by the target class,
    * including those implemented by its super classes.
    * 
    * @param targetClassname name of class to scan for implemented interfaces.
    * @return array of all interfaces implemented
    * @throws Exception
    */
   public static Class[] getInterfaces(String targetClassname) throws Exception {
      return(getInterfaces(targetClassname, false /*bPublic*/));
   }


   /**
    * Returns array of interfaces that are implemented by the target class,
    * including those implemented by its super classes.
    * 
    * @param targetClassname name of class to scan for implemented interfaces.
    * @return array of all interfaces implemented
    * @throws Exception
    */
   public static Class[] getInterfaces(String targetClassname, boolean bPublic) throws Exception {

      Class[] interfaces = null;
      // Class.forName loads and initializes the class and throws ClassNotFoundException if the
      // name is unknown.
      Class targetClass = Class.forName(targetClassname);

      // populate map with supported interfaces 
      // (by using a map, we eliminate duplicates))
      Hashtable<Class, Class> interfacesMap = new Hashtable<Class, Class>();
      // Walks from the class up through its superclasses. The loop stops at Object, so Object
      // itself is not scanned; an interface has no superclass, so only it is scanned.
      for (Class chase = targetClass
        ; chase != null && chase != Object.class
        ; chase = chase.getSuperclass()) {

         Class[] chaseInterfaces = chase.getInterfaces();
         for (Class chaseInterface : chaseInterfaces) {

            // With bPublic, a non-public interface is skipped together with all of its
            // superinterfaces, even public ones.
            if (!bPublic  ||  Modifier.isPublic(chaseInterface.getModifiers())) {
               // Only the direct superinterfaces of each implemented interface are collected. An
               // interface two levels up is not included.
               Class[] chaseSubInterfaces = chaseInterface.getInterfaces();
               for (Class chaseSubInterface : chaseSubInterfaces) {
                  if (!bPublic  ||  Modifier.isPublic(chaseSubInterface.getModifiers())) {
                     interfacesMap.put(chaseSubInterface, chaseSubInterface);
                  }
               }
               interfacesMap.put(chaseInterface, chaseInterface);
            }
         }

      }

      // copy Map contents to returned array of interfaces
      interfaces = interfacesMap.keySet().toArray(new Class[interfacesMap.size()]);

      // Array order follows the hashtable's key order, not declaration order.
      return(interfaces);

   }


   /**
    * Returns array of interfaces that are implemented by the target class,
    * including those implemented by its super classes.
    * 
    * @param targetClassname name of class to scan for implemented interfaces.
    * @return array of all interfaces implemented
    * @throws Exception
    */
   public static Class[] getPublicInterfaces(String targetClassname) throws Exception {
      return(getInterfaces(targetClassname, true /*bPublic*/));
   }

   /**
    * Gets signature used in method signature encoding.
    * 
    * @param targetClass class for signature, or null for "V"
    * @return signature of the class
    */
   public static String getClassSignature(Class targetClass) {

      // Examples: null and void give "V", int gives "I"; String gives "java.lang.String;", which
      // becomes "Ljava.lang.String;" below. Dots in the name are kept.
      String signature = targetClass == null ? "V"
         : targetClass.isPrimitive() ? targetClass.descriptorString() : targetClass.getName() + ";";

      // insert "L" after leading array indicators, unless a type code follows
      if (targetClass != null && !targetClass.isPrimitive()) {

         // With no '[' in the name, lastIndexOf returns -1, so idx is 0. For int[] the name "[I;"
         // gives idx 1 and 'I', so it is left unchanged.
         int idx = signature.lastIndexOf('[') + 1;

         switch (signature.charAt(idx)) {
            case 'B':
            case 'C':
            case 'D':
            case 'F':
            case 'I':
            case 'J':
            case 'L':
            case 'S':
            case 'Z':
               break;

            default:
               // The prefix before idx is only '[' characters, so the byte offset equals the
               // character offset at the insertion point.
               byte[] bytes = signature.getBytes();
               byte[] newBytes = new byte[bytes.length + 1];
               System.arraycopy(bytes, 0, newBytes, 0, idx);
               newBytes[idx] = 'L';
               System.arraycopy(bytes, idx, newBytes, idx + 1, bytes.length - idx);
               signature = new String(newBytes);
         }
      }

      return(signature);

   }


   /**
    * Gets the specified {@link Method}.  This method goes beyond typical
    * Class#getMethod(String, Class[]) by trying to locate a method whose
    * parameter types are assignable from the given parameter classes.
    * 
    * @param targetClass class that to search for a method	
    * @param methodName name of the method (non-qualified)
    * @param paramClasses parameter types for the method
    * @return non-null {@link Method} representing the specified method
    * @throws NoSuchMethodException if method could not be found or resolved
    * @throws SecurityException if security issues or problems occur
    */
   public static Method getMethod(Class targetClass, String methodName, Class[] paramClasses) 
   throws NoSuchMethodException, SecurityException {

      Method method = null;
      NoSuchMethodException nsm = null;

      try {
         // An exact parameter-type match is tried first.
         method = targetClass.getMethod(methodName, paramClasses);
      } catch (NoSuchMethodException ex) {

         // try to match by assignable parameter types
         nsm = ex;
         // The fallback scans public methods, inherited ones included, for a matching name and
         // parameter count. The first candidate whose parameters accept the given classes wins,
         // and getMethods has no defined order.
         Method[] candidates = targetClass.getMethods();
         for (Method candidate : candidates) {

            // skip if method doesn't match methodName
            if (!candidate.getName().equals(methodName)) {
               continue;
            }

            // skip if parameter counts differ
            Class[] paramTypes = candidate.getParameterTypes();
            if (paramTypes.length != paramClasses.length) {
               continue;
            }

            // go thru all parameter classes looking for a mismatch
            boolean bMismatch = false;
            for (int iType = 0;  iType < paramTypes.length;  iType++) {
               // A primitive parameter type is not assignable from its wrapper, so Integer.class
               // does not match an int parameter.
               if (!paramTypes[iType].isAssignableFrom(paramClasses[iType])) {
                  bMismatch = true;
                  break;
               }
            }

            // return method if no mismatch found
            if (!bMismatch) {
               method = candidate;
               break;
            }
         }

      }

      if (method == null) {
         // Rethrows the exception from the exact lookup when the fallback also finds nothing.
         throw(nsm);
      }

      return(method);
   }


   /**
    * Gets the method signature for a given method, in the form
    * (classSig1,classSig2,...)returnSig, or (V)returnSig when the method
    * has no parameters.
    * 
    * @param method - non-null {@link Method}.
    * @return non-null method signature of parameters and returning value
    */
   public static String getMethodSignature(Method method) {

      // Parameters are separated by commas. A method taking a String and returning a String gives
      // "(Ljava.lang.String;)Ljava.lang.String;".
      String signature = "";
      Class[] types = method.getParameterTypes();
      for (int i = 0;  i < types.length;  i++) {
         signature += (i == 0 ? "(" : ",") + getClassSignature(types[i]);
      }
      // A method with no parameters gets "(V" so the result always starts with a parenthesis.
      if (signature.length() == 0) {
         signature += "(V";
      }
      signature += ")" + getClassSignature(method.getReturnType());

      return(signature);
   }

}
