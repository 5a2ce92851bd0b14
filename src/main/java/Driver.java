/*
 * Builds a JavaFX window for viewing and converting TEX texture files, with a grid of buttons,
 * labels and a format combo box above a scrollable image view. Opening a file, by button or by
 * drag and drop, builds a Tex and calls updateViewer, which copies its name, size, type and image
 * into the controls. The combo box index is written back into the loaded Tex as its type byte. The
 * save, export and import actions pass the chosen paths to that Tex, and handlers that use it
 * first check that one is loaded.
 */
import java.io.File;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

public class Driver extends Application {
	//GUI ELEMENTS
	BorderPane pane;
	/**
	 * Holds the currently loaded texture. It stays null until a file is opened, which is why the
	 * handlers test it.
	 */
	Tex t;
	ImageView viewer;
	ScrollPane viewPane;
	GridPane optionsPane;
	Button op;
	Button sav;
	Button exp;
	Button imp;
	Label name;
	Label width;
	Label height;
	ObservableList<String> formatList;
	String[] types;
	ComboBox<String> format;
	FileChooser openFC, saveFC;
	
	public Driver() {
		pane = new BorderPane();
		viewer = new ImageView();
		viewPane = new ScrollPane();
		optionsPane = new GridPane();
		op = new Button("Open TEX");
		sav = new Button("Save TEX");
		exp = new Button("Save PNG");
		imp = new Button("Import Image");
		name = new Label("Name: ");
		width = new Label("Width: ");
		height = new Label("Height: ");
		formatList = FXCollections.observableArrayList();
		// Order matters here, because the format listener stores each name's position as the Tex
		// type byte, so index 0 is RGBA8888 and index 13 is ETC1A4.
		types = new String[]{"RGBA8888", "8-bit", "RGBA5551", "RGB565", "RGBA4444", "LA8", "HILO8",
				"L8", "A8", "LA4", "L4", "A4", "ETC1", "ETC1A4"};
		format = new ComboBox<String>(formatList);
		openFC = new FileChooser();
		saveFC = new FileChooser();
	}
	
	/**
	 * Replaces any loaded Tex with a new one read from path, then refreshes every control from it.
	 */
	public void open(String path) {
		t = new Tex(path);
		updateViewer();
	}
	
	public void updateViewer() {
		name.setText("Name: " + t.getName());
		width.setText("Width: "+t.getWidth());
		height.setText("Height: " + t.getHeight());
		// Changing the selection here can fire the format listener, which writes the same index
		// back into the Tex type.
		format.getSelectionModel().select(t.getType());
		viewer.setImage(t.getImage());
	}
	
    public static void main(String[] args) {
        launch(args);
    }

	@Override
	public void start(Stage stage) throws Exception {
		//initialize GUI stuff
		Scene scene = new Scene(pane,480,320);
		// The names are added here rather than in the constructor, so the combo box stays empty
		// until the stage starts.
		formatList.addAll(types);
		format.setItems(formatList);
		
		//setup gui positions
		optionsPane.setPadding(new Insets(5,5,5,5));
		GridPane.setMargin(optionsPane, new Insets(2,2,5,5));
		optionsPane.setHgap(20);
		optionsPane.add(format, 0, 0);
		optionsPane.add(name, 0, 1);
		optionsPane.add(width, 1, 0);
		optionsPane.add(height, 1, 1);
		optionsPane.add(op, 2, 0);
		optionsPane.add(imp, 2, 1);
		optionsPane.add(sav, 3, 0);
		optionsPane.add(exp, 3, 1);
		viewPane.setContent(viewer);
		
		//custom file import
		ExtensionFilter tex = new ExtensionFilter("Smash 3DS TEX Files", "*.tex");
		openFC.getExtensionFilters().add(tex);
		ExtensionFilter png = new ExtensionFilter("PNG", "*.png");
		saveFC.getExtensionFilters().add(png);
		
		//set user directory
		File opPath = new File(System.getProperty("user.dir"));
		openFC.setInitialDirectory(opPath);
		saveFC.setInitialDirectory(opPath);
		
		//setup gui
		pane.setTop(optionsPane);
		pane.setCenter(viewPane);
		
		//setup format listener
		format.valueProperty().addListener(new ChangeListener<String>() {
            @Override public void changed(ObservableValue ov, String oldValue, String newValue) {
            	if(Driver.this.t != null) {
            		// With 14 entries, the selected index of 0 to 13 fits in the byte cast.
            		Driver.this.t.type = (byte) Driver.this.format.getSelectionModel().getSelectedIndex();
            	}
                }    
        });
		
		//setup open button listener
		op.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				File f = openFC.showOpenDialog(null);
				if(f != null) {
					open(f.getAbsolutePath());
				}
				}
			});
		
		//setup export listener
		exp.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				File f = saveFC.showSaveDialog(null);
				if(Driver.this.t != null && f != null) {
					Driver.this.t.saveImage(f.getAbsolutePath());
				}
				}
			});
		
		//setup import listener
		imp.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Uses the PNG chooser, so the dialog offers the .png filter for the image to
				// import.
				File f = saveFC.showOpenDialog(null);
				if(Driver.this.t != null && f != null) {
					Driver.this.t.importImage(f.getAbsolutePath());
				}
				// Refreshes the view whenever a Tex is loaded, even if the dialog was cancelled.
				if(Driver.this.t != null) {
					updateViewer();
				}
				}
			});
		
		//setup save listener
		sav.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Uses the TEX chooser, so the save dialog offers the .tex filter.
				File f = openFC.showSaveDialog(null);
				if(Driver.this.t != null && f != null) {
					Driver.this.t.saveTex(f.getAbsolutePath());
				}
				}
			});
		
		//drag & drop listening
		scene.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                if (db.hasFiles()) {
                    // Accepts the drag only when files are present, so the drop handler always
                    // gets a file list.
                    event.acceptTransferModes(TransferMode.COPY);
                } else {
                    event.consume();
                }
            }
        });
		
		scene.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.hasFiles()) {
                    success = true;
                    String filePath = null;
                    for (File nfile : db.getFiles()) {
                        filePath = nfile.getAbsolutePath();
                        // Any path containing .png anywhere, not only as its extension, is
                        // imported into the loaded Tex. The file is skipped if no Tex is loaded
                        // yet.
                        if(filePath.contains(".png")) {
                        	if(Driver.this.t != null) {
                        		Driver.this.t.importImage(filePath);
                        		updateViewer();
                        	}
                        }else {
                        	// Every other file is opened as a Tex. Dropping several files
                        	// therefore leaves the last non-PNG one loaded, and any PNGs after it
                        	// are imported into it.
                        	open(filePath);
                        	
                        }
                    }
                }
                // Reports success whenever files were present, whatever happened to each one.
                event.setDropCompleted(success);
                event.consume();
			}
		});
		
		//wrap up
		stage.setScene(scene);
		stage.setTitle("SmashTex");
		stage.show();
	}
}
