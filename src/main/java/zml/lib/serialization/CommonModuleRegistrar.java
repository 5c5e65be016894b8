/*
 * Registers array, JDK collection, JDK internal and library utility classes with a Kryo instance
 * so their objects can be serialized and deserialized. All work goes through the register helper,
 * one call per class. JDK internal classes are looked up by name with Class.forName, so a missing
 * class ends the run with ClassNotFoundException. A log line is written only after every
 * registration has returned.
 */
package zml.lib.serialization;

import com.esotericsoftware.kryo.kryo5.Kryo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;

import zml.lib.statistics.BasicStatistics;
import zml.lib.statistics.PercentileSketch;
import zml.lib.statistics.SimpleMovingAverage;
import zml.lib.tuples.Pair;
import zml.lib.tuples.Triplet;
import zml.lib.utils.anomaly.AnomalyThresholdEvaluator;
import zml.lib.utils.anomaly.ConceptDriftTracker;
import zml.lib.utils.common.DifferencingFlag;
import zml.lib.utils.common.MovingWindow;
import zml.lib.utils.common.PreProcessor;
import zml.lib.utils.input.FeatureType;
import zml.lib.utils.mca.MultipleCorrespondenceAnalysis;

/**
 * CommonModuleRegistrar class performs registration of common module classes used across the library.
 */
public class CommonModuleRegistrar implements KryoRegistrar 
{
    /**
     * The ClassNotFoundException from Class.forName is not caught here, so a failed lookup skips
     * every later registration and the completion log.
     */
    @Override
    public void registerClasses(Kryo kryo) throws ClassNotFoundException {
        // Registration of primitives        
        register(boolean[].class, kryo);
        register(int[].class, kryo);
        register(double[].class, kryo);
        // Kryo treats each array type as its own class, so double[][] needs a registration apart
        // from double[].
        register(double[][].class, kryo);
        // The boxed Long[] is a different class from long[], which is not registered here.
        register(Long[].class, kryo);
        
        register(String[].class, kryo);
        register(String[][].class, kryo);
        
        // Register common base classes.
        register(Class.class, kryo);
        register(Class[].class, kryo);
        register(Object.class, kryo);
        register(Object[].class, kryo);
        
        // Registration of Collections classes
        register(ArrayList.class, kryo);
        register(LinkedList.class, kryo);
        register(HashMap.class, kryo);
        register(LinkedHashMap.class, kryo);
        register(HashSet.class, kryo);
        register(LinkedHashSet.class, kryo);
        register(Vector.class, kryo);
        register(TreeSet.class, kryo);
        
        // Hidden JDK classes, loaded by name
        register(Class.forName("java.time.ZoneRegion"), kryo);
        // These JDK types cannot be named as class literals, so they are loaded by their binary
        // names; the nested map entry uses the $ separator.
        register(Class.forName("java.time.ZoneOffset"), kryo);  
        register(Class.forName("java.util.AbstractMap$SimpleEntry"), kryo);  
        
        // Registration of Common Utility classes 
        register(BasicStatistics.class, kryo);
        register(ConceptDriftTracker.class, kryo); 
        register(DifferencingFlag.class, kryo);
        register(MovingWindow.class, kryo);
        register(Pair.class, kryo);
        register(Triplet.class, kryo);
        
        // Preprocessor package
        register(PreProcessor.class, kryo);
        
        // MCA package
        register(MultipleCorrespondenceAnalysis.class, kryo);
        register(Array2DRowRealMatrix.class, kryo);
        
        // Anomaly common
        register(AnomalyThresholdEvaluator.class, kryo);
        // A nested type is a separate class to Kryo and is not covered by registering its outer
        // class.
        register(AnomalyThresholdEvaluator.ThresholdMethod.class, kryo);
        
        // Statistics class
        register(PercentileSketch.class, kryo);
        
        // FeatureType class
        register(FeatureType.class, kryo);
        
        // SimpleMovingAverage class
        register(SimpleMovingAverage.class, kryo);
        register(SimpleMovingAverage[].class, kryo);
                
        // Reached only if every register call above returned without throwing.
        LOGGER.log(Level.INFO, "Kryo registration completed for module: {0}", 
                    CommonModuleRegistrar.class.getName());
    }

}
