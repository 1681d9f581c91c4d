package Webservice;

public interface onServiceCallCompleted {

    // Callback chamado ao fim da asynctask, para tratar o resultado na UI
    public boolean onServiceCallComplete(String output);
}
