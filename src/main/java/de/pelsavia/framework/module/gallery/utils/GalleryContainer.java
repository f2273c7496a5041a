package de.pelsavia.framework.module.gallery.utils;

/**
 * Ein Bild der Galerie: Info (Index, Typ) und Daten (Bild, Text, Autor, Pixel).
 */
public class GalleryContainer {

    private ContainerData containerData;
    private ContainerInfo containerInfo;

    public ContainerData getContainerData() {
        return containerData;
    }

    public void setContainerData(ContainerData containerData) {
        this.containerData = containerData;
    }

    public ContainerInfo getContainerInfo() {
        return containerInfo;
    }

    public void setContainerInfo(ContainerInfo containerInfo) {
        this.containerInfo = containerInfo;
    }
}
