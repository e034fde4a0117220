package com.qualcomm.ioeplatform.peripheral;

/**
 * Singleton with no state or operations; getInstance always returns the one instance.
 */
public class DAC {
	  // private instance specifically for singleton
	  private static volatile DAC mInstance = null;
	  
	  public static DAC getInstance() {
		  
	      if(mInstance == null ) {
	       // Check again if another thread has created an instance.
	       synchronized(DAC.class) {	  		    		    
	             if(mInstance == null) 
	             {
	            	 mInstance = new DAC();
	             }                    
	        }
		  }
		     
		     return mInstance;
  }

  /**
   * Private, so getInstance is the only way to obtain a DAC.
   */
  private DAC() {
	  
  }
}
